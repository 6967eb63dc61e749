/*
 * Stand-in for mazz i18nlog's I18NMessage annotation (i18nlog is not on Maven Central).
 * Marks a String constant whose value is a resource bundle key; the annotation value is
 * the default text that the build writes into the bundle (see mazz.i18n.BundleGenerator).
 */
package mazz.i18n.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface I18NMessage {
    String value();
}
