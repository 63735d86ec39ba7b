package jaltenix

import (
	"crypto/aes"
	"crypto/cipher"
	"crypto/ed25519"
	"crypto/pbkdf2"
	"crypto/rand"
	"crypto/sha256"
	"crypto/sha3"
	"encoding/base32"
	"encoding/json"
	"errors"
	"os"
	"path/filepath"
	"strings"
)

// identity is a profile; its file keeps the exported fields.
type identity struct {
	Key           ed25519.PrivateKey
	Autostart     bool
	Attributes    map[string]string
	Conversations []conversation
	onion         string
	salt          []byte
	aead          cipher.AEAD
}

type conversation struct {
	Peer     string
	Accepted bool
}

// onionOf gives the v3 onion address of an ed25519 public key.
func onionOf(pub []byte) string {
	sum := sha3.Sum256(append([]byte(".onion checksum"+string(pub)), 3))
	return strings.ToLower(base32.StdEncoding.EncodeToString(append(append(pub[:32:32], sum[:2]...), 3)))
}

func random(n int) []byte {
	b := make([]byte, n)
	rand.Read(b)
	return b
}

// setKey derives the AES-GCM key of the profile's file from password and salt.
func (p *identity) setKey(password string, salt []byte) {
	key, _ := pbkdf2.Key(sha256.New, password, salt, 100000, 32)
	block, _ := aes.NewCipher(key)
	p.salt = salt
	p.aead, _ = cipher.NewGCM(block)
}

func (p *identity) file() string {
	return filepath.Join(home, p.onion+".profile")
}

// save writes the profile's file: salt, nonce, then the profile in JSON sealed with them.
func (p *identity) save() error {
	nonce := random(12)
	return os.WriteFile(p.file(), p.aead.Seal(append(p.salt, nonce...), nonce, []byte(jsonText(p)), nil), 0600)
}

// open decrypts a profile's file with password.
func open(data []byte, password string) (*identity, error) {
	p := &identity{}
	if len(data) < 28 {
		return nil, errors.New("not a profile file")
	}
	p.setKey(password, data[:16:16])
	plain, err := p.aead.Open(nil, data[16:28], data[28:], nil)
	if err != nil || json.Unmarshal(plain, p) != nil {
		return nil, errors.New("wrong password")
	}
	p.onion = onionOf(p.Key[32:])
	return p, nil
}

// check fails unless password opens the profile's file.
func (p *identity) check(password string) error {
	data, err := os.ReadFile(p.file())
	if err == nil {
		_, err = open(data, password)
	}
	return err
}

func (p *identity) load() {
	profiles[p.onion] = p
	p.announce()
}

// store saves a new profile, then loads it.
func (p *identity) store() error {
	err := p.save()
	if err == nil {
		p.load()
	}
	return err
}

func (p *identity) announce() {
	emit("NewPeer", "Identity", p.onion, "Name", p.Attributes["name"], "Conversations", jsonText(p.Conversations))
}

// CreateProfile keeps autostart for the peer engine, which is not built yet.
func CreateProfile(name, password string, autostart bool) {
	failed(global(func() error {
		pub, key, _ := ed25519.GenerateKey(nil)
		p := &identity{Key: key, Autostart: autostart, Attributes: map[string]string{"name": name}, Conversations: []conversation{}, onion: onionOf(pub)}
		p.setKey(password, random(16))
		return p.store()
	}))
}

func LoadProfiles(password string) {
	failed(global(func() error {
		files, _ := filepath.Glob(filepath.Join(home, "*.profile"))
		err := errors.New("the password opens no profile")
		for _, f := range files {
			data, _ := os.ReadFile(f)
			p, e := open(data, password)
			if e == nil {
				err = nil
				if profiles[p.onion] == nil {
					p.load()
				}
			}
		}
		return err
	}))
}

func SetProfileAttribute(onion, path, val string) {
	act(onion, true, func(p *identity) error {
		p.Attributes[path] = val
		return nil
	})
}

// GetProfileAttribute gives the value at path as an Attribute in JSON.
func GetProfileAttribute(onion, path string) string {
	return text(call(onion, false, func(p *identity) (string, error) {
		v, ok := p.Attributes[path]
		return jsonText(Attribute{ok, v}), nil
	}))
}

func ChangePassword(onion, oldpass, newpass, oldpass2 string) {
	act(onion, true, func(p *identity) error {
		if p.check(oldpass) != nil || oldpass2 != oldpass {
			return errors.New("wrong or unrepeated old password")
		}
		p.setKey(newpass, random(16))
		return nil
	})
}

func DeleteProfile(onion, currentPassword string) {
	act(onion, false, func(p *identity) error {
		err := p.check(currentPassword)
		if err == nil {
			err = os.Remove(p.file())
		}
		if err == nil {
			delete(profiles, onion)
			emit("ProfileDeleted", "Identity", onion)
		}
		return err
	})
}

func ExportProfile(onion, path string) {
	act(onion, false, func(p *identity) error {
		data, err := os.ReadFile(p.file())
		if err == nil {
			err = os.WriteFile(path, data, 0600)
		}
		return err
	})
}

func ImportProfile(path, password string) string {
	onion := ""
	err := global(func() error {
		data, _ := os.ReadFile(path)
		p, err := open(data, password)
		if err == nil {
			if _, err = os.Stat(p.file()); err == nil {
				return errors.New("the profile is here already")
			}
			err = p.store()
			onion = p.onion
		}
		return err
	})
	return text(onion, err)
}

// PeerWithOnion gives onion one accepted conversation with peeronion.
func PeerWithOnion(onion, peeronion string) {
	act(onion, true, func(p *identity) error {
		key, err := base32.StdEncoding.DecodeString(strings.ToUpper(peeronion))
		if err != nil || len(key) != 35 || onionOf(key[:32]) != peeronion {
			return errors.New("not a v3 onion")
		}
		id := 0
		for i, c := range p.Conversations {
			if c.Peer == peeronion {
				id = i + 1
			}
		}
		if id == 0 {
			p.Conversations = append(p.Conversations, conversation{peeronion, true})
			id = len(p.Conversations)
		}
		emit("ContactCreated", "ProfileOnion", onion, "ConversationID", jsonText(id), "RemotePeer", peeronion)
		return nil
	})
}
