// Stand-in for Sentry's JSON object deserializer (deserialize).
package deserialize

class NumberDeserializer
