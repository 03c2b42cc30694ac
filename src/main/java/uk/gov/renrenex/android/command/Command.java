/*
 * Each request carries its own arguments and is Serializable, so any request the activity keeps
 * can be replayed through execute on a new target.
 */
package uk.gov.renrenex.android.command;

import java.io.Serializable;

/**
 * A request to display a page, kept by the activity so that its pages can be rebuilt.
 *
 * @param <T> what displays the page
 */
public interface Command<T> extends Serializable {
    void execute(T target);
}
