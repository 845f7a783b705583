/*
 * Declares an empty public class that holds no fields, methods or state.
 */
package com.rv.Managers;

public class ArchiveManager 
{
}
