/*
 * Marks methods or classes as a JAX-RS name binding, so filters carrying this same annotation run
 * only for them.
 */
package com.telbetix.api.apiservice.filters;

import javax.ws.rs.NameBinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@NameBinding
@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TelbetixApiRest {

}
