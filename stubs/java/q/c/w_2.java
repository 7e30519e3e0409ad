// Stand-in for Realm's RealmModel (shortened name q.c.w_2): marks the classes the store keeps.
package q.c;

public interface w_2 {
}
