/*
 * Carries an update-check result: availability, whether forced, new version, description and
 * download location.
 */
package com.welnotia.print.login;

import com.welnotia.print.base.BaseBean;

public class UpdateBean extends BaseBean {
    public boolean hasUpdate;
    public boolean isForce;
    public String newVersion;
    public String updateDescription;
    public String downloadUrl;
}
