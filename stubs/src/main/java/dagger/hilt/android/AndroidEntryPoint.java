// Stand-in for the annotation dagger.hilt.android.AndroidEntryPoint (Hilt, com.google.dagger:hilt-android).
// Nothing processes it here: the Hilt glue the Gradle plugin would generate is hand-written in the app.
package dagger.hilt.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface AndroidEntryPoint {
  Class<?> value() default Void.class;
}
