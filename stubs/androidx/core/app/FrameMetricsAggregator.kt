// Stand-in for AndroidX Core's FrameMetricsAggregator (androidx.core.app): present so class probes find it.
package androidx.core.app

class FrameMetricsAggregator
