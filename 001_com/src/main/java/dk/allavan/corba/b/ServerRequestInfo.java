/*
 * Holds the data about one incoming request that server-side interceptors can query: its id,
 * operation name, whether a reply is expected, its policies and the service context lists of the
 * request and the reply. Status, forward IOR and received exception are filled in later through
 * the package-private __set methods. reply_status and forward_reference therefore only report a
 * real outcome once the code handling the request has called those setters.
 */
package dk.allavan.corba.b;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.PolicyList;

import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.TypeCode;
import org.omg.Dynamic.Parameter;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;
import org.omg.PortableInterceptor.InvalidSlot;
import org.omg.PortableInterceptor.LOCATION_FORWARD;
import org.omg.PortableInterceptor.RequestInfo;

class ServerRequestInfo extends LocalObject implements RequestInfo {
  
  ORB orb;
  
  int         request_id;
  String      operation;
  boolean     response_expected;
  PolicyList     policies;
  /**
   * The lookup methods cast every entry to ServiceContext, so both lists must hold only
   * ServiceContext elements.
   */
  List        requestSCL, responseSCL;
  
  short       status;
  IOR         forward_ior;
  Exception   received_ex;
  String      received_ex_id;
  
  void __setStatus(short s) { status = s; }
  /**
   * Setting a forward IOR also switches the status to LOCATION_FORWARD, which forward_reference
   * checks before it uses the IOR.
   */
  void __setForwardIOR(IOR i) { __setStatus(LOCATION_FORWARD.value); forward_ior = i; }
  void __setReceivedEx(Exception ex, String exception_id) {
    received_ex = ex;
    received_ex_id = exception_id;
  }
  
  ServerRequestInfo(ORB orb, int request_id, String op,
		    boolean response_expected, PolicyList policies,
		    List requestSCL, List responseSCL) {
		      this.orb = orb;
    this.request_id = request_id;
    this.operation = op;
    this.response_expected = response_expected;
    this.policies = policies;
    this.requestSCL = requestSCL;
    this.responseSCL = responseSCL;
  }

  public int request_id() { return request_id; }
  
  public String operation() { return operation; }
  
  public Parameter[] arguments() {
    throw new NO_IMPLEMENT();
  }
  
  public TypeCode[] exceptions() {
    throw new NO_IMPLEMENT();
  }
  
  public String[] contexts() {
    throw new NO_IMPLEMENT();
  }
  
  public String[] operation_context() {
    throw new NO_IMPLEMENT();
  }
  
  public Any result() {
    throw new NO_IMPLEMENT();
  }
  
  public boolean response_expected() { return response_expected; }
  
  public short sync_scope() {
    throw new NO_IMPLEMENT();
  }
  
  public short reply_status() {
    return status;
  }
  
  public org.omg.CORBA.Object forward_reference() {
    // Asking for a forward reference while the status is anything other than LOCATION_FORWARD is
    // an ordering error, reported as BAD_INV_ORDER.
    if (status != LOCATION_FORWARD.value) throw new BAD_INV_ORDER();
    if (forward_ior == null) orb.__fatal("no forward ior");
    return orb.__createObject(forward_ior);
  }
  
  public Any get_slot(int id) throws InvalidSlot {
    throw new NO_IMPLEMENT();
  }
  
  public ServiceContext get_request_service_context(int id) {
    // A linear scan returns the first context whose id matches, so with duplicate ids the earlier
    // entry wins; if none matches, BAD_PARAM is thrown naming the id.
    for (int i=0; i<requestSCL.size(); i++) {
      ServiceContext ctx = (ServiceContext) requestSCL.get(i);
      if (ctx.context_id == id) return ctx;
    }
    throw new BAD_PARAM("no service context id: "+ id);
  }
  
  public ServiceContext get_reply_service_context(int id) {
    for (int i=0; i<responseSCL.size(); i++) {
      ServiceContext ctx = (ServiceContext) responseSCL.get(i);
      if (ctx.context_id == id) return ctx;
    }
    throw new BAD_PARAM("no service context id: "+ id);
  }
}
