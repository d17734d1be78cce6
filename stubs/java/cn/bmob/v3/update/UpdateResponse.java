// Stand-in for the Bmob SDK's UpdateResponse: the newest AppVersion row (stubs/resources/bmob/AppVersion.json).
package cn.bmob.v3.update;

import cn.bmob.v3.BmobObject;

public class UpdateResponse extends BmobObject {

    public int version_i;
    public String version;
    public String update_log;
}
