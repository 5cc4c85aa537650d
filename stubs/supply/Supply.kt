// Stand-in for a value-supplier callback (supply): one call that yields a value.
package supply

interface ValueSupplier {
    fun e(): Any?
}
