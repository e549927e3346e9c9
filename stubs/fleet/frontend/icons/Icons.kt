// Host API stand-in.
package fleet.frontend.icons

object IconKeys {
  enum class FileTypes { javascript, react, typescript, nodejs, html, npm, jest, mocha }
}
