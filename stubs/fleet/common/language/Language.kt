// Host API stand-in.
package fleet.common.language

object FileNameMatcher {
  class Extension(val extension: String) {
    fun matches(fileName: String) = fileName.endsWith(".$extension")
  }
}
