// Host API stand-in.
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

class TypeScriptParser(val dialect: Any, val builder: Any)
