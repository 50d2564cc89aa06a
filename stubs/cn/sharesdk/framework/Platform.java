// Stand-in for ShareSDK's Platform (social sharing service) written for this app: the place a share went to.
package cn.sharesdk.framework;

public class Platform {
}
