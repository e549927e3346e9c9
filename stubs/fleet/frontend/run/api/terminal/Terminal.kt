// Host API stand-in.
package fleet.frontend.run.api.terminal

fun interface TerminalPreprocessor { fun preprocess(workingDir: String, env: MutableMap<String, String>) }

object RunTerminalPreprocessorEntity { const val preprocessorAttr = "preprocessor" }
