/*
 * Callback contract with two actions: open a given Book, and refresh.
 */
package com.dranevia.tamilcalendar.ebook;

public interface BookActionListener {
    void openBook(Book bookModel);

    void refresh();
}
