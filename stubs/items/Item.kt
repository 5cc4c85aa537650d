// Stand-in for the filtered item type (items).
package items

open class Item
