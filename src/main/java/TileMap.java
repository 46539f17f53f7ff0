/*
 * Loads a tile map from a binary stream into static layers, draws it, steers enemies around
 * blocked cells and scrolls the view by key. Cells are 20 pixels wide and 30 high. A 15-byte
 * header is followed by ground, top and block layers of rows times cols bytes each. Because the
 * grid size and layers are static, constructing a new TileMap replaces them for all readers.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    public byte[] header = new byte[15];
    public static int rows = 0;
    public static int cols = 0;
    public int mapWidth = 0;
    public int mapHeight = 0;
    public static byte[] groundLayer;
    public static byte[] topLayer;
    public static byte[] blockMap;  //阻止层地图数据
    /**
     * Scroll offsets in pixels, kept by scrollByKey between screen size minus map size and zero.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public Image tileImage;

    /**
     * loadMap must run first, since it sets the rows and cols used for the pixel size.
     */
    public TileMap(InputStream input, Image tile) {
        loadMap(input); // 加载地图数据
        this.mapWidth = TileMap.cols * 20;
        this.mapHeight = TileMap.rows * 30;
        this.tileImage = tile;
    }

    // 加载地图数据
    public final void loadMap(InputStream input) {
        // readFully keeps reading until each array is full, as one read may return fewer bytes.
        DataInputStream data = new DataInputStream(input);
        // 读入头文件
        try {
            data.readFully(header, 0, header.length);
            // Each count is read from a single signed byte.
            rows = header[7];
            cols = header[11];
        } catch (Exception e) {
            // On a header failure, rows and cols keep their earlier values, and those size the
            // layers below.
            System.out.println("read map m_some error");
        }
        // 读入地图数据
        TileMap.groundLayer = new byte[TileMap.rows * TileMap.cols];
        TileMap.topLayer = new byte[TileMap.rows * TileMap.cols];
        TileMap.blockMap = new byte[TileMap.rows * TileMap.cols];
        try {
            data.readFully(TileMap.groundLayer, 0, TileMap.groundLayer.length);
            data.readFully(TileMap.topLayer, 0, TileMap.topLayer.length);
            // 阻止层之前跳过一个字节
            data.read();
            data.readFully(TileMap.blockMap, 0, TileMap.blockMap.length);
        } catch (IOException e) {
            System.out.println("read map shuju error");
        }
    }


    // 绘制地图
    public final void drawMap(Graphics g, int x, int y) {
        // 画地面地图
        for (int r = 0; r < TileMap.rows; r++) {
            for (int c = 0; c < TileMap.cols; c++) {
                int tileX = c * 20;
                int tileY = r * 30;
                if (tileX + x <= -20 || tileX + x >= CannonGame.screenWidth + 20 || tileY + y <= -30 || tileY + y >= CannonGame.screenHeight + 30) {
                    continue;
                }
                // The clip limits drawing to this cell, so only one frame of the tile strip shows.
                g.setClip(c * 20 + x, r * 30 + y, 20, 30);

                // The tile image is a horizontal strip, shifted left by (id - 1) * 20 so frame id
                // lands in the cell. For example, c 2, id 3 and x 0 draw the strip at 0, putting
                // its third frame at 40; anchor 20 is TOP | LEFT.
                g.drawImage(tileImage, c * 20 - (groundLayer[r * TileMap.cols + c] - 1) * 20 + x, r * 30 + y, 20);
            }
        }
        // 画层次地图 top_map
        for (int r = 0; r < TileMap.rows; r++) {
            for (int c = 0; c < TileMap.cols; c++) {
                int tileX = c * 20;
                int tileY = r * 30;
                if (tileX + x <= -20 || tileX + x >= CannonGame.screenWidth + 20 || tileY + y <= -30 || tileY + y >= CannonGame.screenHeight + 30) {
                    continue;
                }
                g.setClip(c * 20 + x, r * 30 + y, 20, 30);

                g.drawImage(tileImage, c * 20 - (topLayer[r * TileMap.cols + c] - 1) * 20 + x, r * 30 + y, 20);
            }
        }
    }

    // 碰撞检测
    public final void resolveCollision(Enemy enemy) {
        // 计算tile坐标
        int row = enemy.posY / 30;
        int col = enemy.posX / 20;

        // blockMap中的索引
        int indexOnBlockMap = row * TileMap.cols + col;
        // 行进方向层检测
        switch (enemy.direction) {
            case 1: // 向上
                // The check only acts once the enemy reaches the centre line of its cell. For
                // example, posY 50 gives row 1 and a centre of 45.
                if (enemy.posY <= row * 30 + 15 && row > 0) {
                    if (TileMap.blockMap[indexOnBlockMap - TileMap.cols] == 0) {  //上没有
                        return;
                    }
                    // 否则，修正位置
                    if (TileMap.blockMap[indexOnBlockMap - 1] == 0) {   //左边是空的
                        // Blocked above, the enemy turns left if open, else right, and snaps posY
                        // to the row centre; if both sides are blocked it keeps its direction.
                        enemy.direction = 3;
                        enemy.updateAnimation();
                        enemy.posY = row * 30 + 15;    //找平
                    } else if (TileMap.blockMap[indexOnBlockMap + 1] == 0) { //右边是空的
                        enemy.direction = 4;
                        enemy.updateAnimation();
                        enemy.posY = row * 30 + 15;
                    }
                }
                break;
            case 2: // 向下
                // Mirrors moving up: it acts at or below the centre line and never on the bottom
                // row.
                if (enemy.posY >= row * 30 + 15 && row < TileMap.rows - 1) {
                    if (TileMap.blockMap[indexOnBlockMap + TileMap.cols] == 0) {
                        return;
                    }
                    if (TileMap.blockMap[indexOnBlockMap - 1] == 0) {
                        enemy.posY = row * 30 + 15;
                        enemy.direction = 3;
                        enemy.updateAnimation();
                    } else if (TileMap.blockMap[indexOnBlockMap + 1] == 0) {
                        enemy.posY = row * 30 + 15;
                        enemy.direction = 4;
                        enemy.updateAnimation();
                    }
                }
                break;
            case 3: // 向左
                // Horizontal checks act at the column centre, col * 20 + 10; posX 45 gives a
                // centre of 50, so moving left acts at once.
                if (enemy.posX <= col * 20 + 10 && col > 0) {
                    if (TileMap.blockMap[indexOnBlockMap - 1] == 0) {
                        return;
                    }
                    // When a horizontal move is blocked, the enemy turns up first and down second,
                    // never off the top or bottom row.
                    if (row > 0 && TileMap.blockMap[indexOnBlockMap - TileMap.cols] == 0) {
                        enemy.posX = col * 20 + 10;
                        enemy.direction = 1;
                        enemy.updateAnimation();
                    } else if (row < TileMap.rows - 1 && TileMap.blockMap[indexOnBlockMap + TileMap.cols] == 0) {
                        enemy.posX = col * 20 + 10;
                        enemy.direction = 2;
                        enemy.updateAnimation();
                    }
                }
                break;
            case 4: // 向右
                if (enemy.posX >= col * 20 + 10 && col < TileMap.cols - 1) {
                    if (TileMap.blockMap[indexOnBlockMap + 1] == 0) {
                        return;
                    }
                    if (row > 0 && TileMap.blockMap[indexOnBlockMap - TileMap.cols] == 0) {
                        enemy.posX = col * 20 + 10;
                        enemy.direction = 1;
                        enemy.updateAnimation();
                    } else if (row < TileMap.rows - 1 && TileMap.blockMap[indexOnBlockMap + TileMap.cols] == 0) {
                        enemy.posX = col * 20 + 10;
                        enemy.direction = 2;
                        enemy.updateAnimation();
                    }
                }
        }
    }
    // 根据按键滚动
    public final void scrollByKey(int keyCode) {
        // Each press moves the view one cell and then clamps it to the map bounds.
        switch (keyCode) {
            // Each direction accepts the arrow key or its digit key.
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:    //左
                if (offsetX < 0) {
                    offsetX += 20;
                }
                if (offsetX > 0) {
                    offsetX = 0;
                }
                break;
            case Canvas.UP:
            case Canvas.KEY_NUM2:    //上
                if (offsetY < 0) {
                    offsetY += 30;
                }
                if (offsetY > 0) {
                    offsetY = 0;
                }
                break;
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:    //右
                // For example, a 240-pixel screen and a 400-pixel map give a limit of -160,
                // reached in 20-pixel steps. A map narrower than the screen gives a positive
                // limit, and the clamp raises the offset to it.
                if (offsetX > CannonGame.screenWidth - this.mapWidth) {
                    offsetX -= 20;
                }
                if (offsetX < CannonGame.screenWidth - this.mapWidth) {
                    offsetX = CannonGame.screenWidth - this.mapWidth;
                }
                break;
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:    //下
                // Down mirrors right, using 30-pixel rows and the screen height.
                if (offsetY > CannonGame.screenHeight - this.mapHeight) {
                    offsetY -= 30;
                }
                if (offsetY < CannonGame.screenHeight - this.mapHeight) {
                    offsetY = CannonGame.screenHeight - this.mapHeight;
                }
        }
    }
}
