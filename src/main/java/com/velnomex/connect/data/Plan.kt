/*
 * Two fixed constants; declaration order gives Free ordinal zero and Paid ordinal one.
 */
package com.velnomex.connect.data

enum class Plan { Free, Paid }
