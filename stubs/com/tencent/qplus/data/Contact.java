// Stand-in for the protocol library (com.tencent.qplus): an entry of the recent-contact list.
package com.tencent.qplus.data;

public class Contact
{
}
