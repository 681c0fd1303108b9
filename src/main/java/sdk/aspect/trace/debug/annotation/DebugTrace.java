package sdk.aspect.trace.debug.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method whose calls are traced in debug builds. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface DebugTrace {
}
