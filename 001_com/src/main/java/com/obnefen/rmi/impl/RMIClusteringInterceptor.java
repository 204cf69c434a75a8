package com.obnefen.rmi.impl;

import com.obnefen.eas.api.b.ClusteredServerInfo;
import com.obnefen.eas.api.b.ClusteredServerInfoHelper;
import com.obnefen.eas.api.b.EjbMetaDataHelper;
import com.obnefen.eas.api.b.EjbMetaDataPolicy;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.util.corba.CorbaUtil;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.portable.OutputStream;
import org.omg.IOP.TaggedComponent;
import org.omg.PortableInterceptor.IORInfo;

/**
 * Portable interceptor that adds the EJB meta data (entity, stateful,
 * stateless, IIOP or RMI export) and information about the clustered server
 * to the IORs of remote references.
 */
public class RMIClusteringInterceptor extends LocalObject implements
		org.omg.PortableInterceptor.IORInterceptor,
		org.omg.PortableInterceptor.PolicyFactory,
		org.omg.PortableInterceptor.ORBInitializer {

	// IOR tags used by the interceptor to add information to the IOR's of remote
	// references
	final static int TAG_CLUSTERED_SERVER_INFO = 0x54524901;
	final static int TAG_EJB_METADATA = 0x54524902;
	final static int POLICY_EJBMETADATA = 0x54524903;

	static Category log = Category.getInstance(RMIClusteringInterceptor.class.getName());

	// Make Ejb meta data policy
	static Policy createEjbMetaDataPolicy(org.omg.CORBA.ORB orb,
			EjbComponent component, boolean iiop) {
		short ejbMetaData = 0;
		if (component.isEntityComponent()) {

			ejbMetaData |= 4;
		} else if (component.isSessionComponent()) {

			if (((EjbSessionComponent) component).getSessionType() == EjbSessionComponent.SESSION_TYPE_STATEFUL) {

				ejbMetaData |= 0x10;
			} else {

				ejbMetaData |= 8;
			}
		}

		// The export bit is added only after a kind bit, so a component that is neither entity nor
		// session yields 0.
		if (ejbMetaData != 0) {

			if (iiop) {

				ejbMetaData |= 1;
			} else {

				ejbMetaData |= 2;
			}
		}

		org.omg.CORBA.Any policy_data = orb.create_any();
		EjbMetaDataHelper.insert(policy_data, ejbMetaData);
		try {
			return orb.create_policy(POLICY_EJBMETADATA, policy_data);
		} catch (org.omg.CORBA.PolicyError err) {
			return null;
		}
	}

	/**
	 * Server info goes into every IOR; metadata only where the policy is in effect.
	 */
	public void establish_components(IORInfo info) {
		addEjbMetaData(info);
		addClusteredServerInfo(info);
	}

	private void addClusteredServerInfo(IORInfo info) {
		// Load factor, server name and domain are read at each IOR creation, so new references
		// carry the current load.
		ClusteredServerInfo server_info = new ClusteredServerInfo(
				com.obnefen.eas.util.Util.getLoadFactor(),
				com.obnefen.eas.util.Util.getServerName(),
				com.obnefen.eas.util.Util.getDomainName());
		OutputStream corba_output = CorbaUtil
				.create_encapsulated_output_stream();
		ClusteredServerInfoHelper.write(corba_output, server_info);
		// Encapsulated stream, so the component bytes carry their own byte order.
		byte[] data = CorbaUtil.extract_data(corba_output);
		TaggedComponent component = new TaggedComponent(
				TAG_CLUSTERED_SERVER_INFO, data);
		info.add_ior_component(component);
	}

	private void addEjbMetaData(IORInfo info) {
		// Get meta data for the object implementation
		short ejbMetaData;

		try {
			EjbMetaDataPolicy ejb_info = (EjbMetaDataPolicy) info
					.get_effective_policy(POLICY_EJBMETADATA);
			ejbMetaData = ejb_info.ejbMetaData();
		} catch (org.omg.CORBA.SystemException se) {
			// No meta data is set for this object, don't add any IOR information
			return;
		}

		// Insert meta data into a tagged component
		OutputStream corba_output = CorbaUtil
				.create_encapsulated_output_stream();
		EjbMetaDataHelper.write(corba_output, ejbMetaData);
		byte[] data = CorbaUtil.extract_data(corba_output);
		TaggedComponent meta_data = new TaggedComponent(TAG_EJB_METADATA, data);
		// Add it to the IOR
		info.add_ior_component(meta_data);
	}

	// Methods below are from Object, ORBInitializer, IORInterceptor and
	// PolicyFactory --

	public String name() {
		return "RMI Clustering Interceptor";
	}

	public void destroy() {
	}

	public void post_init(org.omg.PortableInterceptor.ORBInitInfo info) {
	}

	public void pre_init(org.omg.PortableInterceptor.ORBInitInfo info) {
		// During orb initialization: register the interceptor and the custom policy
		try {
			// If this raises DuplicateName, the policy factory below is skipped too, and
			// POLICY_EJBMETADATA policies cannot be created.
			info.add_ior_interceptor(this);
			info.register_policy_factory(POLICY_EJBMETADATA, this);
		} catch (org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName name) {
			// could not register the interceptor
			log.error("cannot register RMI Interceptor");
		}
	}

	public Policy create_policy(int type, Any policy_data) throws PolicyError {
		// Only POLICY_EJBMETADATA is served here; any other type is refused.
		if (type != POLICY_EJBMETADATA) {

			throw new org.omg.CORBA.PolicyError();
		}

		short ejb_meta_data = EjbMetaDataHelper.extract(policy_data);

		EjbMetaDataPolicyImpl policy = new EjbMetaDataPolicyImpl(ejb_meta_data);

		return policy;
	}

	/**
	 * Very simple implementation of the meta data policy. This object simply wraps
	 * a short that holds the meta data used when adding IOR meta
	 * data to remote references.
	 */
	static class EjbMetaDataPolicyImpl extends LocalObject implements EjbMetaDataPolicy {

		final short value;

		EjbMetaDataPolicyImpl(short value) {
			this.value = value;
		}

		// -- Object methods

		public void destroy() {
		}

		// -- Methods from Policy

		public Policy copy() {
			// The wrapped short is final, so the same instance serves as its copy.
			return this;
		}

		public int policy_type() {
			return POLICY_EJBMETADATA;
		}

		// -- Methods from EjbMetaDataPolicy

		public short ejbMetaData() {
			return value;
		}
	}

}
