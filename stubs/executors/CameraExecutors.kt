// Stand-in for CameraX's executors under another name (executors).
package executors

typealias CameraExecutors = camerathreads.CameraExecutors
