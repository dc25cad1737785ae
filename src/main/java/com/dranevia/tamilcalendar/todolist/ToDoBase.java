/*
 * Declares an abstract class with no members in the to-do package.
 */
package com.dranevia.tamilcalendar.todolist;

public abstract class ToDoBase {
}
