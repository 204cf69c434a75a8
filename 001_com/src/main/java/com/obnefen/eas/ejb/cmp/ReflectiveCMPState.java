/*
 * Keeps a CMP entity's persistent state in step with plain Java fields on a bean instance, using
 * reflection. Before the inherited create and store run, it copies the bean's fields into the
 * state; after the inherited init and load run, it copies the state back into the bean. At store
 * time it decides which table fields changed. If the metadata supplies an isModified method on the
 * bean, a false result skips storing entirely. Otherwise each field is checked against the
 * original state with null, identity or equals tests that set the dirty flags. The constructor
 * computes the type categories once, and these choose which test each field gets.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.TableField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EnterpriseBean;

import org.apache.log4j.Category;

public class ReflectiveCMPState extends CMPState {
	private static final Category log = Category.getInstance(CMPState.class.getName());

	/**
	 * Comparison categories held in fieldTypeCategory: store compares IMMUTABLE values by
	 * identity, COMPARABLE values with equals, and always marks non-null OTHER values dirty.
	 */
	final static byte TYPE_CATEGORY_IMMUTABLE = 0;
	final static byte TYPE_CATEGORY_COMPARABLE = 1;
	final static byte TYPE_CATEGORY_OTHER = 2;

	/**
	 * Bean fields in CMP field order; index i pairs with getCMPField(i) and setCMPField(i) in the
	 * sync methods.
	 */
	protected Field[] javaFields;
	protected EnterpriseBean beanInstance;
	/**
	 * May be null, in which case store relies only on the comparison with origState.
	 */
	protected Method isModifiedMethod;
	/**
	 * One entry per table field, flattened across all CMP fields in declaration order.
	 */
	protected byte[] fieldTypeCategory;
	protected boolean equalsIsReliable = false;

	public ReflectiveCMPState(com.obnefen.eas.ejb.metamodel.CMPEntityComponent metaData) {
		this(metaData, null);
	}

	public ReflectiveCMPState(com.obnefen.eas.ejb.metamodel.CMPEntityComponent metaData, Object primaryKey) {
		super(metaData, primaryKey);

		javaFields = metaData.getCMP1_1Fields();

		isModifiedMethod = metaData.getIsModifiedMethod();

		// fieldNum runs across every table field of every CMP field, so a CMP field mapped to two
		// columns fills two consecutive entries. For example, CMP fields with 1 and 2 table fields
		// fill entries 0, 1 and 2. The array length comes from tableFields.length, which must
		// equal that total.
		int fieldNum = 0;
		fieldTypeCategory = new byte[tableFields.length];
		for (int cmpFieldNum = 0; cmpFieldNum < cmpFields.length; cmpFieldNum++) {
			TableField[] fields_ = cmpFields[cmpFieldNum].getTableFields();
			for (int i_ = 0; i_ < fields_.length; i_++) {
				fieldTypeCategory[fieldNum++] = categorizeType(fields_[i_].getJavaType());
			}
		}

		if (log.isDebugEnabled())
			log.debug("isModifiedMethod for component " + metaData + ": " + isModifiedMethod);
	}

	/**
	 * Class caches filled lazily by categorizeType, each on first need.
	 */
	static Class booleanClass, characterClass, byteClass, shortClass, integerClass;
	static Class longClass, floatClass, doubleClass, stringClass, utilDateClass, sqlDateClass,
			timestampClass;

	/**
	 * Primitives and the listed wrapper, String, date and timestamp classes return COMPARABLE;
	 * every other type returns OTHER. Matching uses ==, so subclasses of listed types fall to
	 * OTHER. For example, java.sql.Date matches sqlDateClass and is COMPARABLE, while BigDecimal
	 * reaches the end and is OTHER.
	 */
	static byte categorizeType(Class type) {
		if (type.isPrimitive()) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		Class class_ = booleanClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Boolean");
			} catch (final ClassNotFoundException ex_) {
				// A missing core class surfaces as NoClassDefFoundError, an unchecked Error, so
				// callers need no checked handling.
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			booleanClass = class_;

		}

		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = characterClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Character");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			characterClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = byteClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Byte");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			byteClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = shortClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Short");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			shortClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = integerClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Integer");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			integerClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = longClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Long");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			longClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = floatClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Float");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			floatClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = doubleClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.Double");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			doubleClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = stringClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.lang.String");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			stringClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = utilDateClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.util.Date");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			utilDateClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = sqlDateClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.sql.Date");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			sqlDateClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		class_ = timestampClass;
		if (class_ == null) {
			try {
				class_ = Class.forName("java.sql.Timestamp");
			} catch (final ClassNotFoundException ex_) {
				throw new java.lang.NoClassDefFoundError(ex_.getMessage());
			}
			timestampClass = class_;

		}
		if (type == class_) {
			return TYPE_CATEGORY_COMPARABLE;
		}

		if (log.isDebugEnabled())
			log.debug("Assuming field type \"" + type.getName() + "\" is NOT immutable");

		return TYPE_CATEGORY_OTHER;
	}

	/**
	 * Must be set before init, load, create or store, because the sync methods read and write
	 * fields on this instance.
	 */
	public void setBeanInstance(EnterpriseBean beanInstance) {
		this.beanInstance = beanInstance;
	}

	public EnterpriseBean getBeanInstance() {
		return beanInstance;
	}

	/**
	 * Writes each CMP value into its bean field. The first failure is logged with the field name,
	 * field type and value type, and the loop stops there, leaving the remaining bean fields
	 * untouched; nothing is rethrown.
	 */
	protected void syncFieldsToInstance() {
		int fieldNum = 0;
		Object value = null;
		try {
			for (; fieldNum < cmpFields.length; fieldNum++) {
				value = getCMPField(fieldNum);
				javaFields[fieldNum].set(beanInstance, value);
			}
		} catch (Exception ex) {
			log.error("Unable to set CMP 1.x field \"" + javaFields[fieldNum].getName() + "\"" +
					", field type: " + javaFields[fieldNum].getType().getName() + ", value type: " +
					(value == null ? "(null)" : value.getClass().getName()), ex);
		}
	}

	/**
	 * Reads each bean field into the state through setCMPField. An IllegalAccessException is
	 * logged and stops the loop, leaving later state entries as they were; other exceptions
	 * propagate.
	 */
	protected void syncFieldsFromInstance() {
		int fieldNum = 0;
		try {
			for (; fieldNum < javaFields.length; fieldNum++) {
				setCMPField(fieldNum, javaFields[fieldNum].get(beanInstance));
			}
		} catch (IllegalAccessException ex) {
			log.error("Unable to access CMP 1.x field \"" + javaFields[fieldNum].getName() + "\": " +
					ex);
		}
	}

	@Override
	public Object getPrimaryKeyObject() {
		// If the key object is not known yet, the bean's fields are pulled into the state first,
		// so key values set on the bean are seen by the superclass.
		if (primaryKeyObject == null) {
			syncFieldsFromInstance();
		}

		return super.getPrimaryKeyObject();
	}

	@Override
	public void init() {
		// The state is initialised first so the values pushed into the bean are the initialised
		// ones.
		super.init();

		// Sync fields to bean instance

		syncFieldsToInstance();
	}

	@Override
	public void create(com.obnefen.eas.ejb.api.c ejbBlock) throws DuplicateKeyException {
		// Values the bean set during creation must reach the state before super.create, which may
		// raise DuplicateKeyException.
		syncFieldsFromInstance();

		super.create(ejbBlock);
	}

	@Override
	public void load(com.obnefen.eas.ejb.api.c ejbBlock) {
		// The state is loaded first, then copied into the bean so the bean sees the stored values.
		super.load(ejbBlock);

		// Sync fields to bean instance

		syncFieldsToInstance();
	}

	@Override
	public void store(com.obnefen.eas.ejb.api.c ejbBlock) {
		// Sync fields from bean instance

		syncFieldsFromInstance();

		if (isModifiedMethod == null) {
			/*
			 * Default equals-based algorithm below. Will not intercept field
			 * assignments.
			 */
		} else {
			// The bean's answer decides: true continues to the comparison below, and false
			// validates and returns. Any exception, including a null or non-Boolean return, is
			// logged, and the method falls back to the comparison.
			try {
				boolean modified =
						((Boolean) isModifiedMethod.invoke(beanInstance, NO_ARGS)).booleanValue();

				if (log.isDebugEnabled())
					log.debug("beanInstance." + isModifiedMethod.getName() + " returns " + modified);

				if (modified) {
					// Normal path

					/*
					 * No matter what - if the bean says it's modified, we win.
					 */
				} else {
					// Validate the instance but do not store it.

					validate(ejbBlock);

					// Returning here skips super.store, so nothing is written for this call.
					return;
				}
			} catch (Exception ex) {
				log.error("Calling isModified method", ex);

				// Fall back to the equals-based algorithm
			}
		}

		// Without an original snapshot, this step sets no dirty flags and super.store runs with
		// whatever flags already exist.
		if (origState != null) {

			// Worked cases: original null and new null gives not dirty; original 5 and new null
			// gives dirty, so a value can be cleared; a COMPARABLE String going from "a" to "a" is
			// equal and not dirty, while "a" to "b" is dirty.
			for (int fieldNum = 0; fieldNum < state.length; fieldNum++) {
				Object newValue = state[fieldNum];

				if (newValue == null) {
					if (log.isDebugEnabled()) {
						if (origState[fieldNum] == null)
							log.debug("Not storing field " + fieldNum + " (value still null)");
					}

					// The field is dirty only if its original value was
					// non-null (so previously set values can be nulled out).

					setDirty(fieldNum, origState[fieldNum] != null);
				} else if (fieldTypeCategory[fieldNum] == TYPE_CATEGORY_IMMUTABLE
						&& newValue == origState[fieldNum]) {
					// Identity check is enough for immutable values

					if (log.isDebugEnabled())
						log.debug("Not storing immutable field " + fieldNum + ", old value: " +
								origState[fieldNum] + ", new value: " + newValue);
					setDirty(fieldNum, false);
				} else if (fieldTypeCategory[fieldNum] == TYPE_CATEGORY_COMPARABLE
						&& newValue.equals(origState[fieldNum])) {
					// Equality check for comparable values

					if (log.isDebugEnabled())
						log.debug("Not storing comparable field " + fieldNum + ", old value: " +
								origState[fieldNum] + ", new value: " + newValue);
					setDirty(fieldNum, false);
				} else {
					// Everything not matched above is stored, including any non-null OTHER value
					// even when unchanged.
					setDirty(fieldNum, true);
				}
			}
		}

		// Reached when isModified returns true, when it is absent, and when it fails.
		super.store(ejbBlock);
	}
}
