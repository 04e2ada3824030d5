/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.valviren.m_pathshala.ui;

interface RetriveImage {
}
