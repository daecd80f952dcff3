/*
 * Defines a runtime class annotation that names a table, and TableAttribute, the mutable holder
 * that ReflectionAnnotated.getTable fills.
 */
package vn.com.welrinix.library.data.mapping;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface Table {

    // An empty default makes getTable use the class's simple name.
    String Name() default "";

    String Display() default "";

    public static class TableAttribute {
        private String Name = null;
        private String Display = null;

        public String getDisplay() {
            return Display;
        }

        public void setDisplay(String display) {
            Display = display;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }

    }
}
