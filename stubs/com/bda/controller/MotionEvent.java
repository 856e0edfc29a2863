/*
 * Stand-in for the MOGA controller SDK's MotionEvent, which no registry serves: a move of the
 * pad's sticks. The stand-in pad has no sticks, so nothing makes one.
 */
package com.bda.controller;

public class MotionEvent {
}
