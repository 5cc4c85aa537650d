// Stand-in for Room's transaction scope type (F0): the receiver of a transaction block.
package F0

interface h_2
