// Stand-in for a key predicate (predicates).
package predicates

interface KeyPredicate {
    fun apply_2(key: Any): Boolean
}
