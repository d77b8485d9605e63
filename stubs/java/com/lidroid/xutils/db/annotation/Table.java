// Stand-in for xUtils 2 Table: names an entity's table and the SQL run once after it is created, written for this app.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	/** Table name; empty means the class name with '.' replaced by '_'. */
	String name() default "";

	/** SQL executed once, right after DbUtils creates the table; empty means none. */
	String execAfterTableCreated() default "";
}
