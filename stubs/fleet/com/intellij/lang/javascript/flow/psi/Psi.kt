// Host API stand-in.
package fleet.com.intellij.lang.javascript.flow.psi

class FlowJSParser(val builder: Any)
