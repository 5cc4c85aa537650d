// Stand-in for CameraX's FutureChain under its second name (chains.ChainedFuture).
package chains

typealias ChainedFuture = chain.ChainedFuture
