/*
 * Registers twelve realm subcommands: create, remove and list for realms themselves; add, update,
 * remove and list for users; add, remove and list for groups; and add and remove for group
 * members. Each command word maps to the fully qualified name of the class that handles it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.cmdlinedrivers.ToolGroup;

import java.util.Map;

/**
 * Command group for security realms, their users and groups:
 * 
 * <dl>
 *   <dt>create</dt>
 *   <dt>remove</dt>
 *   <dt>list</dt>
 *   <dt>adduser</dt>
 *   <dt>updateuser</dt>
 *   <dt>removeuser</dt>
 *   <dt>listuser</dt>
 *   <dt>addgroup</dt>
 *   <dt>removegroup</dt>
 *   <dt>listgroup</dt>
 *   <dt>addmember</dt>
 *   <dt>removemember</dt>
 * </dl>
 */
public class RealmTool extends ToolGroup {

    // Commands
    protected static final String CREATE_SUB_CMD = "create";
    protected static final String REMOVE_SUB_CMD = "remove";
    protected static final String LIST_SUB_CMD = "list";
    /**
     * The user commands are single lowercase words with no separator, so "adduser" is one token
     * and its handler class is AdduserRealmTool.
     */
    protected static final String ADDUSER_SUB_CMD = "adduser";
    protected static final String UPDATEUSER_SUB_CMD = "updateuser";
    protected static final String REMOVEUSER_SUB_CMD = "removeuser";
    protected static final String LISTUSER_SUB_CMD = "listuser";
    /**
     * The group commands come next, followed by the two membership commands, addmember and
     * removemember.
     */
    protected static final String ADDGROUP_SUB_CMD = "addgroup";
    protected static final String REMOVEGROUP_SUB_CMD = "removegroup";
    protected static final String LISTGROUP_SUB_CMD = "listgroup";
    protected static final String ADDMEMBER_SUB_CMD = "addmember";
    protected static final String REMOVEMEMBER_SUB_CMD = "removemember";

    /**
     * Twelve distinct keys go in, so none overwrites another. The values are class names held as
     * strings that the compiler does not check, so each must change along with any rename of its
     * handler class.
     */
    protected void addSubCommands(Map registry) {
        registry.put(CREATE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.CreateRealmTool");
        registry.put(REMOVE_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.RemoveRealmTool");
        registry.put(LIST_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.ListRealmTool");
        registry.put(ADDUSER_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.AdduserRealmTool");
        registry.put(UPDATEUSER_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.UpdateuserRealmTool");
        registry.put(REMOVEUSER_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.RemoveuserRealmTool");
        registry.put(LISTUSER_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.ListuserRealmTool");
        registry.put(ADDGROUP_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.AddgroupRealmTool");
        registry.put(REMOVEGROUP_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.RemovegroupRealmTool");
        registry.put(LISTGROUP_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.ListgroupRealmTool");
        registry.put(ADDMEMBER_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.AddmemberRealmTool");
        registry.put(REMOVEMEMBER_SUB_CMD, "com.obnefen.eas.cmdlinedrivers.realm.RemovememberRealmTool");
    }
}
