/*
 * Maintains a two-role container-managed relationship stored as foreign key columns in one table,
 * turning connect, disconnect, lookup, iteration and count into prepared SQL calls on that table.
 * init runs lazily from getRoleRepFor, builds one role representation per side and finds keySide,
 * the side whose own table holds the foreign key. Every operation branches on whether the calling
 * RoleRep is that side. Related entities come back as local stubs made by key2obj, and
 * SQLExceptions are rethrown as EJBException.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.PreparedCall;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.ejb.api.MOP;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.apache.log4j.Category;

public class RelationManagerImpl extends com.obnefen.eas.api.cmp.a.ForeignKeyRelationRepImpl
  implements RelationManager
{

  private static final Category log;
  // index of the role whose table holds the foreign key columns
  private int keySide;
  /**
   * Two slots, one per role, filled by init in the order getEjbRelationshipRoles returns them;
   * other() depends on this two-slot layout.
   */
  private RoleRep roleReps[];
  /**
   * Set at the start of init, so repeated calls through getRoleRepFor do the setup only once.
   */
  private boolean initialized;
  private TableView tableView;
  /**
   * Each prepared call is built on first use from the keys of that first call and reused for all
   * later calls on this manager, so its column and key shape stays fixed.
   */
  private PreparedCall reassignUpdateCall;
  private PreparedCall connectUpdateCall;
  private PreparedCall disconnectUpdateCall1;
  private PreparedCall disconnectUpdateCall2;
  private PreparedCall disconnectUpdateCall3;
  private PreparedCall getDestinationSelectCall1;
  private PreparedCall getDestinationSelectCall2;
  private PreparedCall iteratorSelectCall;
  private PreparedCall countCall;
  static Class loadedClass;

  public RelationManagerImpl()
  {
    roleReps = new RoleRep[2];
    initialized = false;
  }

  public void init()
  {
	  if(initialized) 
		  return;
	  
    initialized = true;
    EjbRelationshipRole roles[] = getRelation().getEjbRelationshipRoles();
    TableLayout tableLayout = getTableKey().getTableLayout();
    tableView = tableLayout.getTableView();
    for(int i = 0; i < roles.length; i++)
    {
      // otherSide is 1 for i = 0 and 0 for i = 1, which pairs up exactly two roles.
      int otherSide = i != 0 ? 0 : 1;
      // the kind of view a role gets follows the multiplicity of the opposite role
      if(EjbRelationshipRole.MULTIPLICITY_MANY.equals(roles[otherSide].getMultiplicity()))
        roleReps[i] = new MultiRoleRep(this, roles[i]);
      else
        roleReps[i] = new MonoRoleRep(this, roles[i]);
      // Compared by identity. If no role's source uses the relation's table layout, keySide keeps
      // its default 0; if both do, the later role wins.
      if(roles[i].getRoleSource().getTableLayout() == tableLayout)
        keySide = i;
    }

  }

  private final RoleRep other(RoleRep roleRep)
  {
    // Any RoleRep that is not roleReps[0], including one from another manager, maps to
    // roleReps[0].
    return roleRep == roleReps[0] ? roleReps[1] : roleReps[0];
  }

  /**
   * Runs init first so views can be requested before any other setup. Roles are matched by
   * identity, and an unknown role is logged and yields null, which the casting callers return as a
   * null view.
   */
  private final RoleRep getRoleRepFor(EjbRelationshipRole role)
  {
    init();
    if(roleReps[0].role == role)
      return roleReps[0];
    if(roleReps[1].role == role)
      return roleReps[1];
    log.error((new StringBuffer("Unknown role: ")).append(role).toString());
    return null;
  }

  public MultiCMRView getMultiView(EjbRelationshipRole role)
  {
    // The cast succeeds only when init made a MultiRoleRep for this role, that is, when the
    // opposite role is many-valued.
    return (MultiCMRView)getRoleRepFor(role);
  }

  public SingleCMRView getMonoView(EjbRelationshipRole role)
  {
    return (SingleCMRView)getRoleRepFor(role);
  }

  public Collection getCollectionView(RoleRep roleRep, KeyValue anchor)
  {
    // roleRep must be a MultiCMRView or the cast throws ClassCastException; the returned view
    // reads through that role with the given anchor.
    return new o((MultiCMRView)roleRep, anchor);
  }

  public Set getSetView(RoleRep roleRep, KeyValue anchor)
  {
    return new SetView((MultiCMRView)roleRep, anchor);
  }

  /**
   * Moves every row whose foreign key points at oldAnchor over to newAnchor, after first clearing
   * the rows that already pointed at newAnchor, so newAnchor ends up with exactly the old anchor's
   * members.
   */
  public void reassign(RoleRep roleRep, KeyValue oldAnchor, KeyValue newAnchor)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("reassign, old: ")).append(oldAnchor).append(", new: ").append(newAnchor).toString());
    // Needed because the clearing step would otherwise null every link of the anchor and leave
    // nothing to move.
    if(oldAnchor.equals(newAnchor))
    {
      if(log.isDebugEnabled())
        log.debug("Ignoring meaningless reassignment");
      return;
    }
    // Only logged; the update still runs.
    if(roleReps[keySide] == roleRep)
      log.error("reassign on wrong side of relation");
    // roleRep is the non-key side here, so this nulls the foreign key of every row referencing
    // newAnchor.
    disconnect(roleRep, newAnchor);
    int fieldIndices[] = getTableKey().getFieldIndices();
    Object fieldValues[] = newAnchor.getFieldValues();
    KeyValue foreignKey = getTableKey().createKeyValue(oldAnchor);
    try
    {
      if(reassignUpdateCall == null)
        reassignUpdateCall = tableView.prepareUpdate(fieldIndices, foreignKey.getKey());
      // The SET values (newAnchor's fields) come first and the WHERE values (old foreign key)
      // follow, matching the order prepareUpdate was given.
      reassignUpdateCall.call(arrayJoin(fieldValues, foreignKey.getFieldValues()));
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
  }

  /**
   * Links source to destination by writing the target's key values into the foreign key columns of
   * the owner row, the row on the key side.
   */
  public void connect(RoleRep roleRep, KeyValue source, KeyValue destination, boolean disconnectFirst)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("connect, source: ")).append(source).append(", destination: ").append(destination).toString());
    KeyValue ownerKey;
    KeyValue targetKey;
    // If the caller is the key side, source owns the foreign key; otherwise the roles swap and
    // destination is the owner row.
    if(roleReps[keySide] == roleRep)
    {
      ownerKey = source;
      targetKey = destination;
    } else
    {
      ownerKey = destination;
      targetKey = source;
    }
    try
    {
      if(disconnectFirst)
      {
        // Calls the non-key side, so every row whose foreign key already references targetKey is
        // cleared before the new link is written.
        RoleRep otherRoleRep = roleReps[keySide != 0 ? 0 : 1];
        disconnect(otherRoleRep, targetKey);
      }
      int fieldIndices[] = getTableKey().getFieldIndices();
      Object fieldValues[] = targetKey.getFieldValues();
      if(connectUpdateCall == null)
        connectUpdateCall = tableView.prepareUpdate(fieldIndices, ownerKey.getKey());
      // Zero updated rows means the owner row does not exist, which is reported as
      // IllegalArgumentException rather than ignored.
      if(connectUpdateCall.call(arrayJoin(fieldValues, ownerKey.getFieldValues())).count() == 0)
        throw new IllegalArgumentException("No rows affected");
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
  }

  /**
   * Breaks one link by clearing the owner row's foreign key; the other key only decides which
   * argument is the owner and is not part of the WHERE clause.
   */
  public boolean disconnect(RoleRep roleRep, KeyValue source, KeyValue destination)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("disconnect, source: ")).append(source).append(", destination: ").append(destination).toString());
    try
    {
      KeyValue ownerKey;
      if(roleReps[keySide] == roleRep)
        ownerKey = source;
      else
        ownerKey = destination;
      // setting the foreign key columns to null breaks the link
      Object nulls[] = new Object[getTableKey().getFieldIndices().length];
      if(disconnectUpdateCall1 == null)
        disconnectUpdateCall1 = tableView.prepareUpdate(getTableKey().getFieldIndices(), ownerKey.getKey());
      int count = disconnectUpdateCall1.call(arrayJoin(nulls, ownerKey.getFieldValues())).count();
      if(count > 1)
        log.error((new StringBuffer("Unexpected row count: ")).append(count).toString());
      // True only when exactly one row changed; 0 means no owner row, and more than 1 is logged
      // but still reported as false.
      return count == 1;
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
  }

  /**
   * On the key side this clears the foreign key of source's own row. On the other side it clears
   * the foreign key of every row that references source, which may be many rows.
   */
  public void disconnect(RoleRep roleRep, KeyValue source)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("disconnect, source: ")).append(source).toString());
    try
    {
      Object nulls[] = new Object[getTableKey().getFieldIndices().length];
      if(roleReps[keySide] == roleRep)
      {
        if(disconnectUpdateCall2 == null)
          disconnectUpdateCall2 = tableView.prepareUpdate(getTableKey().getFieldIndices(), source.getKey());
        disconnectUpdateCall2.call(arrayJoin(nulls, source.getFieldValues()));
      } else
      {
        if(disconnectUpdateCall3 == null)
          disconnectUpdateCall3 = tableView.prepareUpdate(getTableKey().getFieldIndices(), getTableKey());
        KeyValue foreignKey = getTableKey().createKeyValue(source);
        disconnectUpdateCall3.call(arrayJoin(nulls, foreignKey.getFieldValues()));
      }
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
  }

  /**
   * Resolves the single related entity as a local stub, or null when there is none.
   */
  public Object getDestination(RoleRep roleRep, KeyValue source)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("getDestination, source: ")).append(source).toString());
    try
    {
      if(roleReps[keySide] == roleRep)
      {
        if(getDestinationSelectCall1 == null)
          getDestinationSelectCall1 = tableView.prepareSelectUnique(getTableKey().getFieldIndices(), source.getKey());
        // Reads the owner row's foreign key columns. With no row at all, next() throws
        // NoSuchElementException, which the generic catch below turns into an EJBException.
        Object row[] = (Object[])getDestinationSelectCall1.call(source).iterator().next();
        // a foreign key made only of nulls means no destination
        boolean allNull = true;
        for(int j = 0; j < row.length; j++)
          if(row[j] != null)
          {
            allNull = false;
            break;
          }

        if(allNull)
        {
          return null;
        } else
        {
          // The foreign key row becomes a table key value, which is then remapped to the other
          // role's primary key, for example fields [7] mapping to that entity's primary key 7.
          KeyValue destKey = other(roleRep).primaryKey.createKeyValue(getTableKey().createKeyValue(row));
          if(log.isDebugEnabled())
          {
            for(int k = 0; k < row.length; k++)
              log.debug((new StringBuffer("field: ")).append(row[k]).toString());

            log.debug((new StringBuffer("destPK: ")).append(destKey).toString());
          }
          return key2obj(other(roleRep).component, destKey);
        }
      }
      // Non-key side: select the key-side primary key of rows whose foreign key equals source, and
      // use only the first row returned.
      KeyValue foreignKey = getTableKey().createKeyValue(source);
      if(getDestinationSelectCall2 == null)
        getDestinationSelectCall2 = tableView.prepareSelectUnique(roleReps[keySide].primaryKey.getFieldIndices(), foreignKey.getKey());
      Iterator iterator = getDestinationSelectCall2.call(foreignKey).iterator();
      if(!iterator.hasNext())
        return null;
      Object row[] = (Object[])iterator.next();
      KeyValue destKey = other(roleRep).primaryKey.createKeyValue(row);
      if(log.isDebugEnabled())
      {
        for(int i = 0; i < row.length; i++)
          log.debug((new StringBuffer("field: ")).append(row[i]).toString());

        log.debug((new StringBuffer("destPK: ")).append(destKey).toString());
      }
      return key2obj(other(roleRep).component, destKey);
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
    catch(Exception e)
    {
      log.error("getDestination", e);
      throw new EJBException(e);
    }
  }

  /**
   * Only the non-key side may iterate, because only there can several rows point at one source.
   */
  public Iterator iterator(final RoleRep roleRep, KeyValue source)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("iterator, source: ")).append(source).toString());
    if(roleReps[keySide] == roleRep)
      throw new IllegalArgumentException("iterator called on wrong side of relation");
    try
    {
      final KeyValue keyOnThis = getTableKey().createKeyValue(source);
      
      final TableKey resultKey = other(roleRep).primaryKey;
      if(iteratorSelectCall == null)
        iteratorSelectCall = tableView.prepareSelect(keyOnThis.getKey(), resultKey.getFieldIndices());
      // The query runs here, once; ResultIterator turns each row into a stub only when next() is
      // called.
      final Iterator _i = iteratorSelectCall.call(keyOnThis).iterator();
      
      // turns each selected key row into a local stub of the destination entity
      final class ResultIterator
        implements Iterator
      {

        public boolean hasNext()
        {
          return _i.hasNext();
        }

        public Object next()
        {
          try
          {
            Object destOnOther[] = (Object[])_i.next();
            KeyValue destKey = resultKey.createKeyValue(destOnOther);
            return key2obj(other(roleRep).component, destKey);
          }
          catch(Exception e)
          {
            // Any failure building a stub, including an exhausted cursor, is rethrown as
            // EJBException.
            if(log.isDebugEnabled())
              log.debug("Nested exception: ", e);
            throw new EJBException(e);
          }
        }

        public void remove()
        {
          throw new UnsupportedOperationException();
        }

       
      }

      return new ResultIterator();
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
  }

  /**
   * Counts the key-side rows whose foreign key equals source's key; only the non-key side may ask.
   */
  public int count(RoleRep roleRep, KeyValue source)
  {
    if(log.isDebugEnabled())
      log.debug((new StringBuffer("count, source: ")).append(source).toString());
    if(roleReps[keySide] == roleRep)
      throw new IllegalArgumentException("count called on wrong side of relation");
    try
    {
      KeyValue foreignKey = getTableKey().createKeyValue(source);
      if(countCall == null)
        countCall = tableView.prepareCount(foreignKey.getKey());
      int count = countCall.call(foreignKey).count();
      if(log.isDebugEnabled())
        log.debug((new StringBuffer("Count: ")).append(count).toString());
      return count;
    }
    catch(SQLException e)
    {
      throw new EJBException(e);
    }
  }

  /**
   * Builds a local stub for the entity with this key, using the MOP and transaction of the block
   * held by currentEjbInvocationBlock.
   */
  Object key2obj(EjbCmpEntityComponent component, KeyValue key)
    throws Exception
  {
    com.obnefen.eas.ejb.api.c block = (com.obnefen.eas.ejb.api.c)com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.get();
    MOP mop = block.getMOP();
    com.obnefen.eas.ejb.api.b instanceId = mop.createEntityInstanceID((com.obnefen.eas.ejb.metamodel.CMPEntityComponent)component, key.toPrimaryKey());
    Object stub = null;
    if(log.isDebugEnabled())
      log.debug("creating local stub");
    try
    {
      stub = mop.createLocalStub(instanceId, component.getLocalInterfaceClass(), block.getTransaction());
    }
    catch(Exception e)
    {
      log.error((new StringBuffer("Unable to create local-stub for ")).append(component.getName()).toString(), e);
      // On failure the stub stays null, so the caller receives null while the block records a
      // CreateException as its system exception.
      block.setSystemException(new CreateException((new StringBuffer("Unable to create local-stub for ")).append(component.getName()).append(": ").append(e.getMessage()).toString()));
    }
    return stub;
  }

  /**
   * Concatenates two arrays in order, for example {a, b} and {c} giving {a, b, c}, to put SET
   * values ahead of WHERE values.
   */
  static Object[] arrayJoin(Object first[], Object second[])
  {
    Object joined[] = new Object[first.length + second.length];
    System.arraycopy(first, 0, joined, 0, first.length);
    System.arraycopy(second, 0, joined, first.length, second.length);
    return joined;
  }

  static 
  {
    // Looks this class up by name once, caching it in loadedClass, and names the log4j category
    // after it.
    Class cls = loadedClass;
    if(cls == null)
      try
      {
        cls = loadedClass = Class.forName("com.obnefen.eas.ejb.cmp.RelationManagerImpl");
      }
      catch(ClassNotFoundException e)
      {
        throw new NoClassDefFoundError(e.getMessage());
      }
    log = Category.getInstance(cls.getName());
  }
}
