package com.example.dispel

// Constants
const val BREAK_THRESHOLD_MINUTES = 5L
const val DONATION_NUDGE_THRESHOLD = 20
/**
 * In minutes; converted to milliseconds as 20 * 60 * 1000 = 1,200,000 where read.
 */
const val DEFAULT_LIMIT_MINUTES = 20L // Default screen time limit
