/*
 * Evaluates a Groovy expression against each input, which the script sees as the variable x. The
 * constructor builds one GroovyShell whose compiler configuration limits scripts to whitelisted
 * tokens, constant types and receiver classes. It also forbids closures and method definitions,
 * and pre-imports Timestamp, Date and RoundingMode's constants. reset compiles an expression into
 * the shared script field. transform then runs that script with a fresh binding per call, and
 * until reset succeeds it returns its input unchanged.
 */
package ixrevel.functors;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.ImportCustomizer;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.codehaus.groovy.syntax.Types;

public final class GroovyScriptTransformer implements Transformer<Object, Object> {
    private static final String VARIABLE_X = "x";
    // Groovy syntax token type ids that scripts may use
    private static final List<Integer> TOKENS_WHITE_LIST
            = List.of(
                Types.PLUS, Types.MINUS, Types.MULTIPLY, Types.DIVIDE, Types.MOD, Types.POWER,
                Types.PLUS_PLUS, Types.MINUS_MINUS,
                Types.COMPARE_EQUAL, Types.COMPARE_NOT_EQUAL, Types.COMPARE_LESS_THAN,
                Types.COMPARE_LESS_THAN_EQUAL, Types.COMPARE_GREATER_THAN, Types.COMPARE_GREATER_THAN_EQUAL,
                Types.NOT, Types.LOGICAL_OR, Types.LOGICAL_AND,
                Types.LEFT_SHIFT, Types.RIGHT_SHIFT, Types.RIGHT_SHIFT_UNSIGNED, Types.COLON, Types.QUESTION,
                Types.BITWISE_OR, Types.BITWISE_AND, Types.BITWISE_XOR,
                Types.STRING, Types.IDENTIFIER, Types.INTEGER_NUMBER, Types.DECIMAL_NUMBER);
    /**
     * These are the types that literal constants in a script may have; any other constant type
     * makes compilation fail.
     */
    private static final List<Class> CONSTANT_TYPES_WHITE_LIST
            = List.of(Object.class, Integer.class, Float.class, Long.class, Double.class,
                BigDecimal.class, int.class, long.class, float.class,
                double.class, String.class, Date.class, Timestamp.class);
    /**
     * These are the classes a script may call methods on; calls on other receiver types fail at
     * compilation.
     */
    private static final List<Class> RECEIVERS_CLASSES_WHITE_LIST
            = List.of(Object.class, Number.class, Integer.class, Float.class,
                Long.class, Double.class, BigDecimal.class,
                RoundingMode.class, String.class, Date.class, Timestamp.class, Math.class);

    public GroovyScriptTransformer() {
        // The context class loader is switched to this class's loader while the shell is built.
        // The finally block restores it, so the caller's thread keeps its own loader even if
        // construction throws.
        final ClassLoader designatedClassLoader = this.getClass().getClassLoader();
        final ClassLoader recentTcclClassLoader = Thread.currentThread().getContextClassLoader();
        try {
            config = new CompilerConfiguration();
            // The pre-imports let scripts write Timestamp, Date and bare RoundingMode constants
            // such as HALF_UP without import statements.
            final var imports = new ImportCustomizer()
                    .addImports(Timestamp.class.getName(), Date.class.getName())
                    .addStaticStars(RoundingMode.class.getName());
            final var secureASTCustomizer = new SecureASTCustomizer();
            secureASTCustomizer.setClosuresAllowed(false);
            secureASTCustomizer.setMethodDefinitionAllowed(false);
            secureASTCustomizer.setStaticStarImportsWhitelist(List.of(Math.class.getName(),
                RoundingMode.class.getName()));
            secureASTCustomizer.setImportsWhitelist(List.of(BigDecimal.class.getName(), Timestamp.class.getName(), Date.class.getName()));
            secureASTCustomizer.setTokensWhitelist(TOKENS_WHITE_LIST);
            secureASTCustomizer.setConstantTypesClassesWhiteList(CONSTANT_TYPES_WHITE_LIST);
            secureASTCustomizer.setReceiversClassesWhiteList(RECEIVERS_CLASSES_WHITE_LIST);
            config.addCompilationCustomizers(imports, secureASTCustomizer);

            Thread.currentThread().setContextClassLoader(designatedClassLoader);
            groovyShell = new GroovyShell(designatedClassLoader, new Binding(), config);
        } finally {
            Thread.currentThread().setContextClassLoader(recentTcclClassLoader);
        }
    }

    private final GroovyShell groovyShell;
    private final CompilerConfiguration config;
    private Script script;

    public void reset(String expression) {
        try {
            // Compilation happens once here, not per input. A failed compile clears the previous
            // script before rethrowing, so transform then passes inputs through unchanged.
            script = groovyShell.parse(expression);
        } catch (CompilationFailedException compilationFailed) {
            script = null;
            throw compilationFailed;
        }
    }

    @Override
    public Object transform(Object input) {
        if (script == null) return input;

        try {
            var binding = new Binding();
            // For reset("x * 2"), transform(21) binds x to 21 and run() returns 42.
            binding.setVariable(VARIABLE_X, input);
            script.setBinding(binding);

            return script.run();
        } catch (RuntimeException runtimeException) {
            // Any runtime failure inside the script surfaces as a FunctorException that wraps it.
            throw new FunctorException(runtimeException);
        }
    }
}
