// Stand-in for CameraX's chained camera-provider future (C): it is the chain package's FutureChain.
package C

typealias b_2 = chain.ChainedFuture
