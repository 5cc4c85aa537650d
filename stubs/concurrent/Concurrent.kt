// Stand-in for ListenableFuture under its second name (concurrent.PendingResult).
package concurrent

typealias PendingResult = pending.PendingResult
