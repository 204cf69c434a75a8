/*
 * Holds one entity bean's persistent column values and moves them between the bean, an optional
 * cache reached through the context, and the database through prepared calls taken from the
 * component metadata. Bean accessors go through setCMPField and getCMPField, which map each
 * cmp-field, possibly an aggregate spread over several columns, onto slots of the state array and
 * mark written slots dirty. load fills state from the cache or a SELECT, create and store issue
 * INSERT or UPDATE, and remove issues DELETE. A load, an insert or a direct update resets the
 * dirty flags and copies state into origState, whose values UPDATE, DELETE and validation reads
 * pass as WHERE parameters, so one of those must have run before update, validate or remove.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.BatchResultHandler;
import com.obnefen.eas.api.cmp.BatchUpdateManager;
import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.TableKey;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Iterator;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;
import javax.ejb.NoSuchEntityException;
import javax.transaction.SystemException;

import org.apache.log4j.Category;

/**
 * This class performs the actual interaction with JDBC.
 * There is one instance per bean.
 */
public class CMPState {

	/**
	 * Debug output is guarded by isDebugEnabled throughout, so messages are only built when debug
	 * logging is on.
	 */
	private static final Category log = Category.getInstance(CMPState.class);

	com.obnefen.eas.ejb.metamodel.CMPEntityComponent component;
	TableKey primaryKey;
	Object primaryKeyObject;

	com.obnefen.eas.ejb.metamodel.e[] cmpFields;
	com.obnefen.eas.ejb.metamodel.d[] tableFields;

	/**
	 * Column values indexed by table field position; its length is fixed by the constructor to the
	 * number of table fields and must match isDirty.
	 */
	Object[] state;
	/** 
	 * The state of the DB fields as of the last load, insert or successful update.
	 */
	protected Object[] origState;

	/**
	 * Cached result of getDirtyFields; null means it must be rebuilt, so every change to isDirty
	 * has to set it back to null.
	 */
	private int[] dirtyFields;
	/**
	 * One flag per slot of state; set by setCMPField, setDirty and the optimistic-lock increment,
	 * reset by clearIsDirty.
	 */
	private boolean[] isDirty;
	/**
	 * Set only when create deferred its INSERT; store then inserts instead of updating.
	 */
	private boolean isCreated;


	static final byte FIELD_IMMUTABLE = 0;
	static final Object[] NO_ARGS = new Object[0]; // Internal, do not modify.

	/**
	 * Read once when the class loads; only the value "true", in any letter case, makes create
	 * postpone the INSERT until store.
	 */
	static final boolean DEFER_INSERT = (System.getProperty("obnefen.cmp.defer_insert", "false").equalsIgnoreCase("true"));

	/**
	 * Copied from the component once, so incrementOptimisticLockField and update skip all lock
	 * handling when false.
	 */
	private boolean hasOptimisticLockField;

	public CMPState(com.obnefen.eas.ejb.metamodel.CMPEntityComponent component) {
		this(component, null);
	}

	/**
	 * Sizes state and isDirty from the table fields; origState and dirtyFields stay null until the
	 * first clearIsDirty or getDirtyFields.
	 */
	public CMPState(com.obnefen.eas.ejb.metamodel.CMPEntityComponent component, Object primaryKeyObject) {

		this.component = component;
		this.primaryKeyObject = primaryKeyObject;

		primaryKey = component.getTableLayout().getPrimaryKey();

		cmpFields = component.getMOPCMPFields();
		tableFields = component.getMOPTableFields();

		state = new Object[tableFields.length];
		isDirty = new boolean[tableFields.length];
		hasOptimisticLockField = component.hasOptimisticLock();
	}

	/**
	 * Invokes the given method on the bean instance with this state.
	 */
	public Object invoke(Object instance, d method, Object[] args) throws Exception {

		// With debug on, the call is wrapped only to log the exception before rethrowing it
		// unchanged; otherwise it is called directly, and either way this state is passed as the
		// second argument.
		if (log.isDebugEnabled()) {
			try {
				return method.invoke(instance, this, args);
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("CMPObject.invoke rethrowing exception ", e);
				}
				throw e;
			}
		} else {
			return method.invoke(instance, this, args);
		}
	}

	public static CMPState getCMPState(EnterpriseBean bean) {
		// Returns the stub handler registered for the bean; the cast throws ClassCastException if
		// that handler is not a CMPState.
		return (CMPState) com.obnefen.util.b.c.getStubHandler((com.obnefen.util.b.b) bean);
	}

	protected void setDBFields(Object[] fields) {
		// Keeps the passed array itself, without copying or checking its length, so later
		// setCMPField calls write into the caller's array.
		this.state = fields;
	}

	protected Object[] getDBFields() {
		return state;
	}

	public void setCMPField(int idx, Object value) {

		// Non-aggregate fields map to exactly one column, which is why only element 0 is used in
		// the else branch.
		com.obnefen.eas.ejb.metamodel.d[] mop_fields = cmpFields[idx].getMOPTableFields();

		if (log.isDebugEnabled()) {
			log.debug("setCMPField(idx;" + idx + " = " + value);
		}

		// An aggregate value is split by reading each sub-field from the object and storing it in
		// its own column slot; a failing read becomes an IllegalArgumentException.
		if (cmpFields[idx].isAggregate()) {

			// Here, we have to take the aggregate apart.
			for (int i = 0; i < mop_fields.length; i++) {

				// A null aggregate nulls every one of its columns instead of reading sub-fields.
				if (value == null) {
					state[mop_fields[i].getIndex()] = null;
				} else {
					try {
						state[mop_fields[i].getIndex()] = mop_fields[i].getCMPSubField().get(value);
						isDirty[mop_fields[i].getIndex()] = true;
					} catch (Exception e) {
						log.error("Not allowed to fetch value inside aggregate cmp-field of type " + mop_fields[i].getCMPSubField().getType().getName(), e);
						throw new IllegalArgumentException("Not allowed to fetch value inside aggregate cmp-field of type " + mop_fields[i].getCMPSubField().getName() + ": " + e);
					}
				}
			}
		} else {
			state[mop_fields[0].getIndex()] = value;
			isDirty[mop_fields[0].getIndex()] = true;
		}
	}

	public Object getCMPField(int idx) {

		Object cmp_value;
		com.obnefen.eas.ejb.metamodel.d[] mop_fields = cmpFields[idx].getMOPTableFields();

		if (cmpFields[idx].isAggregate()) {

			try {
				// Aggregates are rebuilt on every read from a fresh instance, so callers never get
				// back the object they passed to setCMPField.
				cmp_value = cmpFields[idx].getType().newInstance();
			} catch (Exception e) {
				log.error("Not allowed to instantiate aggregate cmp-field of type " + cmpFields[idx].getType().getName(), e);
				throw new IllegalArgumentException("Not allowed to instantiate aggregate cmp-field of type " + cmpFields[idx].getType().getName() + ": " + e);
			}

			for (int i = 0; i < mop_fields.length; i++) {

				// A null column is not written into a primitive sub-field; that sub-field keeps
				// the value the new instance already holds.
				if (!mop_fields[i].getCMPSubField().getType().isPrimitive() || state[mop_fields[i].getIndex()] != null) {
					try {
						mop_fields[i].getCMPSubField().set(cmp_value, state[mop_fields[i].getIndex()]);
					} catch (Exception e) {
						String msg = "Not allowed to set field " + mop_fields[i].getCMPSubField().getName() + " inside aggregate cmp-field of type " + cmpFields[idx].getType().getName();
						log.error(msg, e);
						throw new IllegalArgumentException(msg + e);
					}
				}
			}
		} else {
			cmp_value = state[mop_fields[0].getIndex()];
		}

		if (log.isDebugEnabled()) {
			log.debug("getCMPField(idx;" + idx + ") -> " + cmp_value);
		}

		return cmp_value;
	}

	/**
	 * Return array of dirty column indexes (4,7,12, etc).<br>
	 * The array is cached until it is invalidated.
	 */
	protected int[] getDirtyFields() {

		// Two passes over isDirty: the first counts to size the array, the second fills it. For
		// flags {false, true, false, true} the result is [1, 3].
		if (dirtyFields == null) {
			int cnt = 0;

			for (int i = 0; i < isDirty.length; i++) {
				if (isDirty[i]) {
					cnt++;
				}
			}

			dirtyFields = new int[cnt];

			int idx = 0;

			for (int i = 0; i < isDirty.length; i++) {
				if (isDirty[i]) {
					dirtyFields[idx++] = i;
				}
			}
		}
		return dirtyFields;
	}

	/**
	 * Clears all fields in isDirty[] and copies state[] into origState[].
	 */
	protected void clearIsDirty() {
		for (int i = 0; i < isDirty.length; i++) {
			isDirty[i] = false;
		}
		// Reset here, so the next getDirtyFields rebuilds an empty list.
		dirtyFields = null;

		// The snapshot taken here is what validate, update and computeDeleteParameters later read
		// as the original values.
		cloneState();
	}

	/**
	 * Copies state[] into origState[].
	 */
	protected void cloneState() {
		try {
			Object[] state = getDBFields();

			// After the first snapshot the same origState array is refilled in place; the first
			// call clones state, so the two arrays never share storage.
			if (origState != null) {
				for (int i = 0; i < origState.length; i++) {
					origState[i] = state[i];
				}
			} else {
				origState = (Object[]) state.clone();
			}
		} catch (Throwable t)
		{
			// Passes any Throwable on unchanged without declaring it.
			throw rethrow(t);
		}
	}

	/**
	 * Set or clear the isDirty flag for a field.
	 * @param i The field index in the state[] array.
	 * @param b true iff the field is dirty.
	 */
	protected void setDirty(int i, boolean b) {
		isDirty[i] = b;
		dirtyFields = null;
	}

	public KeyValue getPrimaryKeyValue() {

		// An explicitly set key object wins; otherwise the key columns are pulled out of the
		// current state.
		if (primaryKeyObject != null) {
			return primaryKey.createKeyValue(primaryKeyObject);
		}

		Object[] fields;

		if ((fields = getDBFields()) != null) {
			return primaryKey.createKeyValue(primaryKey.extractPKFields(fields));
		}

		throw new IllegalStateException("Cannot create primary key object");
	}

	/**
	 * Sets the primary key object and clears the saved state.
	 *
	 * @param k PrimaryKeyObject.
	 */
	public void setPrimaryKeyObject(Object k) {
		primaryKeyObject = k;

		// Nulls every column so that state no longer holds values of a previous key; dirty flags
		// and origState are left untouched.
		clearState();
	}

	/**
	 * Clear the state[] array of saved fields.
	 */
	private void clearState() {
		for (int i = 0; i < state.length; i++) {
			state[i] = null;
		}
	}

	public Object getPrimaryKeyObject() {

		// A missing key object is built from the key columns of state and then kept, so later
		// calls return the same object.
		if (primaryKeyObject == null) {
			Object[] state = getDBFields();

			if (log.isDebugEnabled()) {
				for (int i = 0; i < state.length; i++) {
					log.debug("fields[" + i + "]: " + state[i]);
				}
			}

			if (state != null) {
				primaryKeyObject = primaryKey.createKeyValue(primaryKey.extractPKFields(state)).toPrimaryKey();
			}
		}

		if (primaryKeyObject != null) {
			if (log.isDebugEnabled()) {
				log.debug("getPrimaryKeyObject: " + primaryKeyObject + ": " + primaryKeyObject.getClass().getName());
			}

			return primaryKeyObject;
		}

		throw new IllegalStateException("Cannot create primary key object");
	}

	/**
	 * Sets every cmp-field to its prototype value.
	 */
	public void init() {
		// Each prototype goes through setCMPField, so all mapped columns end up marked dirty and
		// are written by the first INSERT or UPDATE.
		Object[] protos = component.getPersistentFieldProtos();

		for (int i = 0; i < protos.length; i++) {
			setCMPField(i, protos[i]);
		}

		// Special case for primary keys: Ensure we don't look for any pks.
		primaryKeyObject = null;
	}

	public void create(com.obnefen.eas.ejb.api.c context) throws DuplicateKeyException {

		// With deferral the row is written later by store, so a duplicate key then shows up there
		// as an EJBException rather than DuplicateKeyException.
		if (DEFER_INSERT) {
			isCreated = true;
			return;
		}

		try {
			insert(context);
		} catch (java.sql.SQLException e) {
			if (log.isDebugEnabled()) {
				log.debug("SQLException", e);
			}

			String code = e.getSQLState();

			if (log.isDebugEnabled()) {
				log.debug("SQL State: " + code);
			}

			// Treated as a duplicate key when the SQL state is 23500, 23000 or 23L01, or when the
			// message contains "duplicate"; for example state 42000 with message "duplicate entry"
			// still gives DuplicateKeyException, while 42000 with other text gives EJBException.
			if ((code == null || !(code.equals("23500") || code.equals("23000") || code.equals("23L01"))) && e.getMessage().indexOf("duplicate") == -1) {
				throw new EJBException(e.toString(), e);
			}

			DuplicateKeyException dke = new DuplicateKeyException("Duplicate key");
			dke.initCause(e);
			throw dke;
		}
	}

	private void insert(com.obnefen.eas.ejb.api.c txn) throws java.sql.SQLException {

		Object[] complete = getDBFields();
		// All columns are sent, whether dirty or not.
		int updateCount = component.getInsertCall().call(complete).count();

		// A count other than one is only logged; the insert is still treated as done.
		if (updateCount != 1) {
			log.warn("insert update count for " + component.getInsertCall() + " was " + updateCount);
		}

		// This clears all the fields that INSERT wrote to the DB to not duplicate work in STORE.
		clearIsDirty();

		com.obnefen.eas.ejb.api.a cache = txn.getCMPCache();

		if (cache != null) {
			// The cache entry gets the same array that now backs state.
			cache.insert(component, primaryKeyObject, complete);
		}
	}

	public void load(com.obnefen.eas.ejb.api.c context) {
		Object[] fields = null;
		com.obnefen.eas.ejb.api.a cache = context.getCMPCache();

		if (cache != null) {
			if (log.isDebugEnabled()) {
				log.debug("ejbLoad " + cache + " for " + component.getName());
			}

			// A cache hit skips the SELECT entirely; a null from the cache falls through to the
			// database.
			fields = cache.lookup(component, primaryKeyObject);
		} else {
			if (log.isDebugEnabled()) {
				log.debug("no CMP cache for " + component.getName());
			}
		}

		if (fields == null) {
			KeyValue pk = getPrimaryKeyValue();

			Iterator it;

			try {
				it = component.getSelectCall().call(pk).iterator();
			} catch (SQLException e) {
				throw new EJBException(e);
			}

			// Only the first row of the result is used; an empty result means the row does not
			// exist.
			if (it.hasNext()) {
				fields = (Object[]) it.next();
			} else {
				throw new NoSuchEntityException("ejbLoad failed, no entity found matching primary key " + primaryKeyObject);
			}

			// Rows read from the database are put into the cache so later loads in the same
			// context can skip the SELECT.
			if (cache != null) {
				cache.insert(component, primaryKeyObject, fields);
			}
		}

		setDBFields(fields);

		/* invalidate the dirtyFields array */
		clearIsDirty();

		// A loaded row exists in the database, so a pending deferred insert is dropped.
		isCreated = false;
	}

	public void store(com.obnefen.eas.ejb.api.c context) {

		try {
			if (isCreated) {
				// Cleared before insert runs, so if the insert throws, the next store goes to
				// update instead.
				isCreated = false;
				insert(context);
			} else {
				update(context);
			}
		} catch (SystemException e) {
			throw new EJBException(e.toString(), e);
		} catch (java.sql.SQLException e) {
			throw new EJBException(e.toString(), e);
		}
	}

	public void validate(com.obnefen.eas.ejb.api.c context)
					throws java.sql.SQLException, IllegalStateException, SystemException {

		// Validation runs only when getValidateReads returns "All", or returns "Cached" while the
		// global data cache is in use.
		if (component.getValidateReads() != "All"
						&& !(component.getUseGlobalDataCache() && component.getValidateReads() == "Cached")) {
			return;
		}

		int[] modFields = component.getUpdateValidateFieldIndices();

		if (modFields == null || modFields.length == 0) {
			// Return if only primary keys are specified.
			return;
		}

		Object[] pkFields = getPrimaryKeyValue().getFieldValues();
		// Parameters are the key values followed by the original values of the validate columns;
		// one key column and indices [2, 5] give three parameters.
		Object[] inputArgs = new Object[pkFields.length + modFields.length];

		for (int i = 0; i < pkFields.length; i++) {
			inputArgs[i] = pkFields[i];
		}

		for (int i = 0; i < modFields.length; i++) {
			inputArgs[pkFields.length + i] = origState[modFields[i]];
		}

		// If the db record has been updated/deleted, this will fail.
		if (component.prepareValidateSelect(inputArgs).call(inputArgs).count() != 1) {
			log.warn(new StringBuffer("DBMS-validated READ failed for ").append(component.getName()).append(".  Transaction rolling back.").toString());

			throw new IllegalStateException(new StringBuffer("DBMS-validated READ failed for ").append(context.getEjbID()).toString());
		}
	}

	private void update(com.obnefen.eas.ejb.api.c context)
					throws IllegalStateException, java.sql.SQLException, SystemException {

		int[] dirty = getDirtyFields();

		// A bean with no changes issues no UPDATE but may still run the validating read.
		if (dirty.length == 0) {
			validate(context);
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug(component.getName() + ".store, " + dirty.length + " dirty field(s)");
		}

		int[] modFields = getUpdateValidateFields();

		if (dirty.length > 0) {
			if (hasOptimisticLockField) {
				// The increment calls setDirty, which nulls the cached dirty list, so the array
				// held in dirty may no longer include the lock column.
				incrementOptimisticLockField();
				int i = component.getOptimisticLockFieldIndex(); // Index of the optimistic lock field.
				boolean hasOLField = false; // Was the optimistic lock field already dirty?

				for (int j = 0; j < dirty.length; j++) {
					if (dirty[j] == i) {
						hasOLField = true;
						break;
					}
				}

				// If the optimistic lock field was not already dirty,
				// the dirty field list has to be recomputed.
				if (!hasOLField) {
					// If the lock column was already dirty, the old array still lists it, and its
					// slot in state already holds the incremented value.
					dirty = getDirtyFields();
				}
			}

			Object[] pkFields = getPrimaryKeyValue().getFieldValues();

			Object[] dirtyValues = new Object[dirty.length];
			for (int i = 0; i < dirty.length; i++) {
				dirtyValues[i] = state[dirty[i]];
			}

			Object[] origValues = new Object[modFields.length];

			for (int i = 0; i < origValues.length; i++) {
				origValues[i] = origState[modFields[i]];
			}

			// Parameter order is new values of the dirty columns, then key values, then original
			// values of the validate columns; two dirty columns, one key and one validate column
			// give four parameters.
			Object[] fields = arrayJoin(dirtyValues, pkFields, origValues);
			BatchUpdateManager bum = context.getBatchUpdateManager();
			PreparedCall updateS = component.getUpdateCall(dirty, modFields);

			// With a batch manager the row count is checked later by the handler when the batch
			// runs, and this method does not clear dirty flags.
			if (bum != null) {

				class UpdateResultHandler implements BatchResultHandler {

					public void handleResult(int result) {
						if (result != 1) {
							throw new EJBException("SQL update rowcount is " + result);
						}
					}
				}

				updateS.batchUpdate(bum, fields, new UpdateResultHandler());
			} else {

				try {
					int result = updateS.call(fields).count();

					// A count other than one throws, so the dirty flags and origState stay as they
					// were and no snapshot is taken.
					if (result != 1) {
						log.warn("SQL update rowcount is " + result + ", value of 1 was expected (" + context.getEjbID() + ")");
						throw new EJBException("SQL update rowcount is " + result + ", value of 1 was expected.");
					}
					/* invalidate the dirtyFields array */
					clearIsDirty();

				} catch (SQLException se) {
					throw new EJBException(se);
				}
			}
		}
	}

	/**
	 * Logs at warn level the message, the key from the context's EJB id, each parameter value and
	 * the statement.
	 */
	private void dumpPreparedStatement(com.obnefen.eas.ejb.api.c context, String msg, PreparedCall stmt, Object[] objects) {

		StringBuffer sb = new StringBuffer();

		sb.append(msg).append(" " + "pk=").append(context.getEjbID().getPrimaryKey()).append(" [");

		for (int i = 0; i < objects.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}

			sb.append(objects[i]);
		}

		sb.append("] using ").append(stmt);
		log.warn(sb.toString());
	}

	/**
	 * Pairs objects[i] with tableFields[i], so objects must be indexed like state and be no longer
	 * than tableFields.
	 */
	private void dumpState(com.obnefen.eas.ejb.api.c context, String msg, Object[] objects) {
		StringBuffer sb = new StringBuffer();

		sb.append(msg).append(" " + "pk=").append(context.getEjbID().getPrimaryKey()).append(" [");

		for (int i = 0; i < objects.length; i++) {
			if (i != 0) {
				sb.append(", ");
			}

			sb.append(tableFields[i].getMangledName()).append(" = ").append(objects[i]);
		}

		sb.append("]");

		log.warn(sb.toString());
	}

	private void incrementOptimisticLockField() {
		if (!hasOptimisticLockField) {
			return;
		}

		int i = component.getOptimisticLockFieldIndex(); // Index of the optimistic lock field.
		Object o = state[i]; // Optimistic lock field content.
		Class olt = tableFields[i].getJavaType(); // Optimistic lock table type.

		// Long, Integer and BigDecimal counters start at 0 when null and otherwise grow by one,
		// e.g. 5 becomes 6; each change marks the column dirty.
		if (olt == Long.class) {
			if (o == null) {
				o = new Long(0);
				state[i] = o;
				setDirty(i, true);
			} else {
				Long l = (Long) o;
				o = new Long(l.longValue() + 1);
				state[i] = o;
				setDirty(i, true);
			}
		} else if (olt == Integer.class) {
			if (o == null) {
				o = new Integer(0);
				state[i] = o;
				setDirty(i, true);
			} else {
				Integer intObj = (Integer) o;
				o = new Integer(intObj.intValue() + 1);
				state[i] = o;
				setDirty(i, true);
			}
		} else if (olt == BigDecimal.class) {
			if (o == null) {
				o = BigDecimal.valueOf(0);
				state[i] = o;
				setDirty(i, true);
			} else {
				BigDecimal d = (BigDecimal) o;
				o = d.add(BigDecimal.valueOf(1));
				state[i] = o;
				setDirty(i, true);
			}
		} else {
			// Any other column type is only logged; the value and its dirty flag are left as they
			// were.
			log.warn("Unhandled type for optimistic lock field: " + olt);
		}
	}

	private int[] getUpdateValidateFields() {
		return component.getUpdateValidateFieldIndices();
	}

	public void remove(com.obnefen.eas.ejb.api.c context) {
		try {

			com.obnefen.eas.ejb.api.a cache = context.getCMPCache();

			if (cache != null) {
				// The cache entry is cleared before the DELETE, so it is gone even if the DELETE
				// then fails.
				cache.clear(component, primaryKeyObject);
			}

			int[] modFields = component.getUpdateValidateFieldIndices();
			Object[] fields = computeDeleteParameters(modFields);
			PreparedCall deleteS = component.getDeleteCall(modFields);
			BatchUpdateManager bum = context.getBatchUpdateManager();

			if (bum != null) {

				class DeleteResultHandler implements BatchResultHandler {

					public void handleResult(int result) {
						if (result != 1) {
							throw new EJBException("SQL delete rowcount is " + result);
						}
					}
				}

				// In batch mode a row count other than one is reported by the handler when the
				// batch runs.
				deleteS.batchUpdate(bum, fields, new DeleteResultHandler());
			} else {
				int result = component.getDeleteCall(modFields).call(fields).count();

				// Without batching a count other than one is only logged, not thrown.
				if (result != 1) {
					log.warn("remove failed for " + context.getEjbID());
				}
			}
		} catch (Exception e) {
			log.error("Removing entity", e);
			throw new EJBException(e);
		}
	}

	/**
	 * The parameter is named dirty but receives the validate column indices from remove.
	 */
	private Object[] computeDeleteParameters(int[] dirty) {
		Object[] pkFields = getPrimaryKeyValue().getFieldValues();

		// Without validate columns the DELETE matches on the key alone.
		if (dirty == null || dirty.length == 0) {
			return pkFields;
		}

		// Key values come first, then the original values; key [42] and indices [3] give [42,
		// origState[3]].
		Object[] fields = new Object[pkFields.length + dirty.length];

		//  Add the pk fields first (containing the old values)
		System.arraycopy(pkFields, 0, fields, 0, pkFields.length);

		for (int i = 0; i < dirty.length; i++) {
			// Insert the correct field from the original state to constitute the where part.
			fields[i + pkFields.length] = origState[dirty[i]];
		}

		return fields;
	}

	/**
	 * Makes one array by conjoining the two passed in.
	 */
	static Object[] arrayJoin(Object[] a, Object[] b) {
		// Order is kept: lengths 2 and 3 give five slots, with b in slots 2 to 4.
		Object[] ret;
		ret = new Object[a.length + b.length];

		System.arraycopy(a, 0, ret, 0, a.length);
		System.arraycopy(b, 0, ret, a.length, b.length);

		return ret;
	}

	static Object[] arrayJoin(Object[] a1, Object[] a2, Object[] a3) {
		// Same as the two-array form, with a3 placed after a1 and a2.
		Object[] ret;
		ret = new Object[a1.length + a2.length + a3.length];

		System.arraycopy(a1, 0, ret, 0, a1.length);
		System.arraycopy(a2, 0, ret, a1.length, a2.length);
		System.arraycopy(a3, 0, ret, a1.length + a2.length, a3.length);

		return ret;
	}

	// Rethrows any throwable without having to declare it.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t)
					throws T {
		// The cast to T is erased, so t leaves as it is even when checked; the return type only
		// lets callers write "throw rethrow(t)".
		throw (T) t;
	}
}
