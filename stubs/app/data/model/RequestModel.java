/*
 * Stand-in for the maker's request body, which no registry serves; a GET sends none of it.
 */
package app.data.model;

public class RequestModel {
}
