/*
 * Two-value kind of a stored entry: file or directory.
 */
package com.welmerex.gxmoblie.bean;

/**文件类型
 */
enum FileType {
    FILE,DIRECTORY
}
