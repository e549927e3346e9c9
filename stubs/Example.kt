// Example host: loads the plug-in and prints the language that it gives each named file.
import fleet.frontend.language.languageOf
import fleet.kernel.plugins.loadPlugin
import fleet.language.javascript.JSPlugin
import java.io.File

fun main(args: Array<String>) {
  val scope = loadPlugin(JSPlugin())
  for (name in args) {
    val language = scope.languageOf(name, File(name).takeIf { it.isFile }?.readText() ?: "")
    val type = scope["mediaType"].firstOrNull { it[1] == language?.mediaType }
    println("$name: ${type?.get(4)} (${language?.mediaType})")
  }
}
