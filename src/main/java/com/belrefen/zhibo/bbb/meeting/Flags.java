/*
 * Package-wide constant switches; VERBOSE and ENABLED are both false.
 */
package com.belrefen.zhibo.bbb.meeting;

interface Flags {

    static final boolean VERBOSE = false;

    static final boolean ENABLED = false;

}
