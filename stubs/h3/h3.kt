// Stand-in for the value type (h3) handed to e2.z_2.
package h3

interface f_2
