package com.galvatix.pp.activities;

import roboguice.activity.RoboActivity;

/**
 * 所有界面的基类。继承RoboActivity，子类才能用@InjectView注入控件
 */
public class BaseActivity extends RoboActivity {
}
