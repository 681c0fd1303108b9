package sdk.base.common.annotation.purchase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a store's purchase request builder. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface PurchaseRequestImpl {
}
