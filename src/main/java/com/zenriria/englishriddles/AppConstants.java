package com.zenriria.englishriddles;

/**
 * Constants of the app
 */
public interface AppConstants {
}
