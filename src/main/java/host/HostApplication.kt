package host

/** An application that holds a React host. */
interface HostApplication
