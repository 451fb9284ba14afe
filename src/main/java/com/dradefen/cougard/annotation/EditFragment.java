package com.dradefen.cougard.annotation;

import androidx.fragment.app.Fragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Profile field that the ProfileItemEditActivity wizard edits. index is the wizard step
 * (0-15) and max the selection limit passed to multi-choice editors (0 means no limit) or the
 * length limit of text editors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface EditFragment {
    Class<? extends Fragment> fragmentClass();

    int iconRes();

    int titleRes();

    int index();

    int max() default 0;
}
