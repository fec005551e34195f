/*
 * Empty marker type; it has no fields, so only its type carries meaning.
 */
package com.elronor.baocms.model;

public class RefreshEvent {
}
