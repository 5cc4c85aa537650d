// Stand-in for the value type (H5) handed to G5.h_2.
package H5

interface e_2
