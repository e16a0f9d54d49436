package com.tencent.android.pad.common;

/**
 * Helper of the add-friend screens.
 */
public class AddFriendHelper
{
}
