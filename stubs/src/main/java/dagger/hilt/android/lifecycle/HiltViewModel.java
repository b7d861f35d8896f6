// Stand-in for the annotation dagger.hilt.android.lifecycle.HiltViewModel (Hilt, com.google.dagger:hilt-android).
// Nothing processes it here.
package dagger.hilt.android.lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface HiltViewModel {}
