// Stand-in for Realm's RealmFieldType: the kinds of field a query condition names.
package io.realm;

public enum RealmFieldType {
    INTEGER,
    STRING
}
