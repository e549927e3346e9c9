// Example host: prints each named file's language.
import fleet.frontend.language.*
import fleet.kernel.plugins.*
import fleet.language.javascript.*
import java.io.File

fun main(args: Array<String>) {
  val scope = loadPlugin(JSPlugin())
  for (name in args) {
    val type = scope.languageOf(name, File(name).takeIf { it.isFile }?.readText() ?: "")?.mediaType
    println("$name: ${scope["mediaType"].firstOrNull { it[1] == type }?.get(4)} ($type)")
  }
}
