/*
 * Stand-in for the material components bottom sheet behavior (outside code no registry serves
 * here). The program only passes one to a PlatformBridge constructor and calls nothing on it.
 */
package com.google.android.material.bottomsheet;

public class BottomSheetBehavior {
}
