// Stand-in for a dependency-injection instance holder (inject).
package inject

class InstanceHolder(val instance: Any?)
